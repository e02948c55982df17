/*
 * Exercises downloads under Robolectric: the DialogWidget download dialog, BrowserDownloader
 * queuing to the system DownloadManager, the RequestFile fetch queue served through StandInProxy,
 * and the DownloadList activity. The download helper queues a request through the app, then sets
 * the status and sizes that ShadowDownloadManager reports for it. This lets the list show running,
 * failed and finished entries without any real transfer. The file helper creates empty files under
 * the public Downloads folder so that finished entries have something on disk. Each test resets
 * the singletons and takes the shadow of the download service first.
 */
package com.dalretor.browser.download;

import static com.dalretor.browser.Drive.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dalretor.browser.Singletons;
import com.dalretor.browser.StandInProxy;
import com.dalretor.browser.message.RequestFile;
import com.dalretor.browser.utilitys.FileUtil;
import com.dalretor.browser.widget.DialogWidget;
import com.qk.search.browser.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The download dialog queues the file; the download list shows, deletes and opens downloads. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private android.app.DownloadManager manager;
    private ShadowDownloadManager service;

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
        manager = (android.app.DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // The shadow holds the queued requests, so tests can count them and set the state each one
        // reports.
        service = shadowOf(manager);
    }

    /** The id of the latest download (the service's ids keep counting across tests). */
    private long lastId() {
        // Ids keep rising across tests, so the newest download is the one with the largest _id;
        // the method returns 0 when nothing is queued.
        Cursor cursor = manager.query(new android.app.DownloadManager.Query());
        long id = 0;
        while (cursor.moveToNext()) {
            id = Math.max(id, cursor.getLong(cursor.getColumnIndex("_id")));
        }
        cursor.close();
        return id;
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Queues a download through the app and sets the state the download service reports. */
    private long download(String name, int status, long total, long soFar) throws Exception {
        // The request goes through the real manager, and its id is only found afterwards, through
        // lastId.
        BrowserDownloader.getInstance(context).add("http://files.example.com/" + name, name);
        long id = lastId();
        ShadowDownloadManager.ShadowRequest request = shadowOf(service.getRequest(id));
        // The status codes follow DownloadManager: 2 is running, 8 is successful and 16 is failed.
        // A total of -1 means the size is unknown.
        request.setStatus(status);
        request.setTotalSize(total);
        request.setBytesSoFar(soFar);
        return id;
    }

    private static File file(String name) throws Exception {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name);
        // The Downloads folder may not exist yet, so it is created before the empty file.
        file.getParentFile().mkdirs();
        file.createNewFile();
        return file;
    }

    /** The shown rows of the list, by file name, each with its PositionObj tag. */
    private static List<View> rows(ExpandableListView list) {
        // Idling 100 ms lets queued UI work redraw the list first. Group headers and hidden rows
        // are skipped by keeping only visible rows that hold a file_name view.
        idle(100);
        List<View> rows = new ArrayList<View>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.getVisibility() == View.VISIBLE && row.findViewById(R.id.file_name) != null) {
                rows.add(row);
            }
        }
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void theDialogQueuesTheFileUnderTheEditedName() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DialogWidget.onDownloadStartDo(activity, "http://files.example.com/get/report.pdf?s=1", "agent", null,
                "application/pdf", -1);
        assertEquals(context.getString(R.string.network_exception), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        // An image's name is its url's last segment, decoded.
        DialogWidget.onDownloadStartDo(activity, "http://files.example.com/a%20b.jpg", "agent", null, "image/jpeg", 2048);
        assertEquals("a b.jpg", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.txv_file_name)).getText().toString());

        DialogWidget.onDownloadStartDo(activity, "http://files.example.com/get/report.pdf?s=1", "agent", null,
                "application/pdf", 2048);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = (EditText) dialog.findViewById(R.id.txv_file_name);
        // The pdf takes its name from the path's last segment with the query dropped, and a size
        // of 2048 bytes shows as 2.00 KB.
        assertEquals("report.pdf", name.getText().toString());
        assertEquals("2.00 KB", ((TextView) dialog.findViewById(R.id.txv_filesize)).getText().toString());
        name.setText("summary.pdf");
        dialog.findViewById(R.id.ok).performClick();
        // The ok click only schedules the request: nothing is queued until the main looper runs
        // for 600 ms, and after that the dialog is closed.
        assertEquals(0, service.getRequestCount());
        idle(600);

        assertFalse(dialog.isShowing());
        assertEquals(1, service.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(service.getRequest(lastId()));
        // The request keeps the original url, query included, while the title and destination take
        // the edited name.
        assertEquals("http://files.example.com/get/report.pdf?s=1", request.getUri().toString());
        assertEquals("summary.pdf", request.getTitle().toString());
        // The destination is the public Downloads folder joined with the edited name, not the name
        // from the url.
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "summary.pdf").getPath(), request.getDestination().getPath());
    }

    @Test
    public void theDialogNamesTheFileFromAnImageUrlParameterOrAnUndecodableName() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DialogWidget.onDownloadStartDo(activity, "http://img.example.com/view?url=http%3A%2F%2Ffiles.example.com%2Fcat.jpg&w=1",
                "agent", null, "image/jpeg", 2048);
        // For an image, an encoded url in the query is decoded and its last segment is used, so
        // the name is cat.jpg rather than view.
        assertEquals("cat.jpg", DialogWidget.fileNameView.getText().toString());
        // A percent sign that starts no escape stays in the name as it is.
        DialogWidget.onDownloadStartDo(activity, "http://files.example.com/get?content-disposition=attachment;filename=50%off.zip",
                "agent", null, "application/zip", 2048);
        assertEquals("50%off.zip", DialogWidget.fileNameView.getText().toString());
        DialogWidget.onDownloadStartDo(activity, "http://img.example.com/view?url=http://files.example.com/50%off.jpg",
                "agent", null, "image/jpeg", 2048);
        // The same holds for an image url given unencoded in the query: its last segment is kept
        // with the raw percent sign.
        assertEquals("50%off.jpg", DialogWidget.fileNameView.getText().toString());
    }

    @Test
    public void theQueueFetchesEachUrlInTurnAndReportsEachEnd() throws Exception {
        final List<Object> ends = new ArrayList<Object>();
        // Both callbacks append to one list, so its order is the order in which the queue ended
        // each fetch.
        RequestFile.Listener listener = new RequestFile.Listener() {
            public void onSuccess(Object file) { ends.add(file); }
            public void onProgress(Object percent) { }
            public void onFailure(Object error) { ends.add("failed"); }
        };
        // The download folder must exist before RequestFile writes fetched files into it.
        new File(FileUtil.getDownloadFolder()).mkdirs();
        // The proxy is closed by try-with-resources only after all three ends have arrived.
        try (StandInProxy proxy = new StandInProxy(new File("stubs/standin/data"))) {
            // The first is not on the server; the others wait their turn and still come.
            RequestFile.getInstance().add("http://files.example.com/missing.png", listener);
            // These adds pass no listener, yet their ends still reach the list, so the listener
            // given with the first url hears them too.
            RequestFile.getInstance().add("http://files.example.com/v3/static/a.png");
            RequestFile.getInstance().add("http://files.example.com/v3/static/b.png");
            waitFor(() -> ends.size() == 3);
        }
        // A failure does not stop the queue, and each success reports the folder joined with the
        // url's last segment, for example /a.png.
        assertEquals(Arrays.asList("failed", FileUtil.getDownloadFolder() + "/a.png", FileUtil.getDownloadFolder() + "/b.png"), ends);
        assertTrue(new File(FileUtil.getDownloadFolder(), "b.png").length() > 0);
    }

    @Test
    public void theListShowsUnfinishedAndFinishedDownloadsInTheirGroups() throws Exception {
        // The states are: movie running with an unknown size, broken failed, song finished with
        // its file on disk, and gone finished with no file.
        download("movie.mp4", 2, -1, 512);
        download("broken.zip", 16, 100, 10);
        file("song.mp3");
        download("song.mp3", 8, 4096, 4096);
        download("gone.pdf", 8, 100, 100);

        DownloadList list = Robolectric.buildActivity(DownloadList.class).setup().get();
        List<View> rows = rows((ExpandableListView) list.findViewById(R.id.download_expandlist));

        // Four downloads give three rows: gone.pdf is the one left out, and it is the only
        // finished download with no file on disk.
        assertEquals(3, rows.size());
        assertEquals("movie.mp4", text(rows.get(0), R.id.file_name));
        // Group 0 holds the unfinished downloads, the failed one among them, and the finished song
        // is in group 1.
        assertEquals(0, ((PositionObj) rows.get(0).getTag()).group);
        // The size is still unknown (-1): no negative percentage.
        assertEquals("0%", text(rows.get(0), R.id.down_speed));
        assertEquals("broken.zip", text(rows.get(1), R.id.file_name));
        assertEquals(context.getString(R.string.download_notification_download_failed),
                text(rows.get(1), R.id.down_infor));
        assertEquals("song.mp3", text(rows.get(2), R.id.file_name));
        assertEquals(1, ((PositionObj) rows.get(2).getTag()).group);
        // A finished row shows its total size, so 4096 bytes shows as 4.00 KB.
        assertEquals("4.00 KB", text(rows.get(2), R.id.down_infor));
    }

    @Test
    public void selectedDownloadsAreDeletedFromTheServiceAndTheDisk() throws Exception {
        download("movie.mp4", 2, 2048, 512);
        File song = file("song.mp3");
        download("song.mp3", 8, 4096, 4096);
        DownloadList list = Robolectric.buildActivity(DownloadList.class).setup().get();
        ExpandableListView listView = (ExpandableListView) list.findViewById(R.id.download_expandlist);
        View delete = list.findViewById(R.id.edit_delete);

        // Row 1 is the song, which follows the unfinished movie.
        View songRow = rows(listView).get(1);
        // The long click is sent straight through the listener; it enters edit mode, checks the
        // pressed row and shows the bottom bar.
        listView.getOnItemLongClickListener().onItemLongClick(listView, songRow,
                listView.getPositionForView(songRow), 0);
        List<View> rows = rows(listView);
        assertEquals(View.VISIBLE, list.findViewById(R.id.bottom_bar).getVisibility());
        assertTrue(((CheckBox) rows.get(1).findViewById(R.id.download_check)).isChecked());
        // A tap on a row in edit mode toggles its box: the song is unselected, the movie selected.
        listView.performItemClick(rows.get(1), listView.getPositionForView(rows.get(1)), 0);
        listView.performItemClick(rows.get(0), listView.getPositionForView(rows.get(0)), 0);
        delete.performClick();

        // Only the movie is removed from the service, and the unselected song's file stays on
        // disk.
        assertEquals(1, service.getRequestCount());
        assertTrue(song.exists());
        rows = rows(listView);
        assertEquals(1, rows.size());
        assertEquals("song.mp3", text(rows.get(0), R.id.file_name));

        listView.getOnItemLongClickListener().onItemLongClick(listView, rows.get(0),
                listView.getPositionForView(rows.get(0)), 0);
        // The song's long press checks it, so this delete removes both its request and its file.
        // With the list empty, the bottom bar is hidden.
        delete.performClick();
        assertEquals(0, service.getRequestCount());
        assertFalse(song.exists());
        assertEquals(0, rows(listView).size());
        assertEquals(View.GONE, list.findViewById(R.id.bottom_bar).getVisibility());
    }

    @Test
    public void aFinishedFileOpensInAViewer() throws Exception {
        file("report.pdf");
        long id = download("report.pdf", 8, 100, 100);
        DownloadList list = Robolectric.buildActivity(DownloadList.class).setup().get();
        ExpandableListView listView = (ExpandableListView) list.findViewById(R.id.download_expandlist);
        View row = rows(listView).get(0);

        // Outside edit mode, a tap on a finished row opens the file instead of selecting it.
        listView.performItemClick(row, listView.getPositionForView(row), 0);

        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/pdf", intent.getType());
        // The viewer gets the download's content uri, built from its id, with read permission
        // granted, rather than a file path.
        assertEquals("content://downloads/all_downloads/" + id, intent.getDataString());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
