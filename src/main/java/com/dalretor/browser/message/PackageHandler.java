package com.dalretor.browser.message;

import android.content.Context;

import java.util.LinkedList;

/**
 * Queue of packages for the app server, sent one at a time through a RequestHandler. The head of
 * the queue is the package being sent; it leaves when the handler calls sendNextPackage.
 */
public class PackageHandler implements IPackageHandler {
    private static PackageHandler mInstance;

    private LinkedList<Package> mQueue = new LinkedList<Package>();
    private IRequestHandler mRequestHandler;

    private PackageHandler(Context ctx) {
        mRequestHandler = new RequestHandler(this, ctx);
    }

    public static synchronized PackageHandler getInstance(Context ctx) {
        if (mInstance == null) {
            mInstance = new PackageHandler(ctx.getApplicationContext());
        }
        return mInstance;
    }

    public synchronized void addPackage(Package pkg) {
        mQueue.add(pkg);
        if (mQueue.size() == 1) {
            mRequestHandler.sendPackage(pkg);
        }
    }

    @Override
    public synchronized void sendNextPackage() {
        mQueue.poll();
        if (!mQueue.isEmpty()) {
            mRequestHandler.sendPackage(mQueue.peek());
        }
    }
}
