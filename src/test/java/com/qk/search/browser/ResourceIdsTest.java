/*
 * Reads the R.java that aapt generated under target/gen and checks each int id of each resource
 * type, except styleable, against the field of the same name in the R class the tests were
 * compiled with. Names that the compiled R lacks are skipped. The final count makes sure that at
 * least one id was actually compared.
 */
package com.qk.search.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** The code is compiled against the committed R: every id aapt gives must equal it. */
public class ResourceIdsTest {

    @Test
    public void everyBuiltResourceKeepsItsCommittedId() throws Exception {
        String gen = new String(Files.readAllBytes(Paths.get("target/gen/com/qk/search/browser/R.java")), "UTF-8");
        Matcher type = Pattern.compile("static final class (\\w+) \\{(.*?)\\}", Pattern.DOTALL).matcher(gen);
        int checked = 0;
        while (type.find()) {
            if (type.group(1).equals("styleable")) continue;
            Class<?> committed = Class.forName("com.qk.search.browser.R$" + type.group(1));
            Matcher field = Pattern.compile("int (\\w+)=(0x[0-9a-f]+);").matcher(type.group(2));
            while (field.find()) {
                Field f;
                try {
                    f = committed.getField(field.group(1));
                } catch (NoSuchFieldException e) {
                    continue; // not used by the code
                }
                // Parsed as a long and then cast, so an id with the top bit set, such as
                // 0x80000000, gives the same int as the compiled field instead of making
                // Integer.parseInt throw.
                assertEquals(type.group(1) + "." + field.group(1), (int) Long.parseLong(field.group(2).substring(2), 16), f.getInt(null));
                checked++;
            }
        }
        assertTrue(checked > 0);
    }
}
