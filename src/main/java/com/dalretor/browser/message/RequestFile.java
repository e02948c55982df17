/*
 * Downloads URLs one after another in the order they were queued, saving each to the file name
 * FileUtil derives from its URL, and reports progress, success and failure to one listener. The
 * shared instance holds mDownQueue, whose head is the URL being downloaded, and a handler on the
 * main looper that starts the head and, when it ends, drops it and starts the next. DownloadTask
 * moves the bytes on a background thread and talks back only through messages to that handler. So
 * queue changes made there and every listener call happen on the main thread.
 */
package com.dalretor.browser.message;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalretor.browser.utilitys.FileUtil;
import com.dalretor.browser.utilitys.LogUtil;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.LinkedList;
import java.util.List;

public class RequestFile {
    /**
     * Each callback receives the message object: the saved file name on success, a String array
     * holding one percent string on progress, and the exception text on failure.
     */
    public interface Listener<T>
    {
        //下载成功时回调
        void onSuccess(T result);  
        //下载进度回调
        void onProgress(T result);
        //下载失败时回调
        void onFailure(T result);
    }
 
    /**
     * Built on the first call; every later call returns that same object, so all callers share one
     * queue and one listener.
     */
    public static RequestFile getInstance() {
        if (mInstance == null) {
            mInstance = new RequestFile();
        }
        return mInstance;
    }
 
    /**
     * Replaces the single listener, so every queued download, including one already running,
     * reports to the last listener set.
     */
    public void setListener(Listener cb) {
        mListener = cb;
    }
 
    /**
     * A URL already in the queue is not added twice. Only a URL that becomes the head posts
     * DOWN_START to the main-thread handler; the others start when the one before them ends.
     */
    public void add(String down) {
        if (!mDownQueue.contains(down)) {
            mDownQueue.add(down);
            if (mDownQueue.size() == 1) {
                mDownHandler.sendEmptyMessage(DOWN_START);
            }
        }
    }
 
    /**
     * The listener is replaced even when the URL was already queued and nothing new is added.
     */
    public void add(String down, Listener cb) {
        if (!mDownQueue.contains(down)) {
            mDownQueue.add(down);
            if (mDownQueue.size() == 1) {
                mDownHandler.sendEmptyMessage(DOWN_START);
            }
        }
        mListener = cb;
    }
 
    /**
     * Message codes handled by mDownHandler; the START code is sent from add and the others from
     * DownloadTask.
     */
    private static final int DOWN_START = 1;
 
    private static final int DOWN_SUCCESS = 2;
 
    private static final int DOWN_FAILURE = 3;
 
    private static final int DOWN_PROGRESS = 4;
 
    private static RequestFile mInstance;
 
    private RequestFile.Listener mListener = null;
 
    private Handler mDownHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
LogUtil.d("mDownHandler msg.what="+msg.what+"   mDownQueue.size="+mDownQueue.size());
            if (msg.what == DOWN_START) {
                if (mDownQueue.size() > 0) {
                    downStart();
                }
            } else if (msg.what == DOWN_SUCCESS) {
LogUtil.d( "mDownHandler DOWN_SUCCESS=   mDownQueue.size="+mDownQueue.size());
                if (mDownQueue.size() > 0) {
                    // The finished head must be removed before downStart, because downStart always
                    // reads index 0.
                    mDownQueue.remove(0);
                }
 
                if (mDownQueue.size() > 0) {
                    downStart();
                }
 
                // The listener is told only after the next download has been started.
                if (mListener != null) { 
                    mListener.onSuccess(msg.obj);
                }
            } else if (msg.what == DOWN_FAILURE) {
                // A failure drops the head, starts the next entry and reports the exception text.
                if (mDownQueue.size() > 0) {
                    mDownQueue.remove(0);
                }

                if (mDownQueue.size() > 0) {
                    downStart();
                }

                if (mListener != null) {
                    mListener.onFailure(msg.obj);
                }
            } else if (msg.what == DOWN_PROGRESS) { 
                 if(mListener!=null){
LogUtil.d( "mDownHandler DOWN_PROGRESS msg.obj="+msg.obj);                    
                     mListener.onProgress(msg.obj);
                 }
            }

        }
    };
 
    private List<String> mDownQueue = new LinkedList<String>();
 
    /**
     * The head is read but not removed; it stays at index 0 until its SUCCESS or FAILURE message
     * is handled, and get(0) throws on an empty queue, so callers check the size first.
     */
    public void downStart() {
        String down = mDownQueue.get(0); //获得下载地址
        String fileName=FileUtil.getDownFileName(down);
LogUtil.d("downStart fileName="+fileName+"  url="+down+"   mDownQueue.size="+mDownQueue.size());        
        new DownloadTask().execute(down, fileName); //下载
    }



    private class DownloadTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        //实行的方法
        @Override
        protected String doInBackground(String... paras) {
            int count;
            try { 
                URL url = new URL(paras[0]);
                URLConnection conexion = url.openConnection();
                // This connection is used only to read the length; the bytes come from a second
                // stream opened by url.openStream().
                conexion.connect();
                 // The length is -1 when the server gives none, and then no progress is published.
                 int lenghtOfFile = conexion.getContentLength(); //文件内容大小
                try (InputStream input = new BufferedInputStream(url.openStream());
                        OutputStream output = new FileOutputStream(paras[1])) {

                    byte data[] = new byte[1024];
                    long total = 0;


                    while ((count = input.read(data)) != -1) { //而无法从输入流中读入文件或当前可读输入流的末尾已到达时，返回 -1。
                        total += count;
                        if (lenghtOfFile > 0) {
                            // The long product avoids int overflow; for example, 51200 of 102400
                            // bytes gives 5120000 / 102400 = "50".
                            publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                        }
                        output.write(data, 0, count);
                    }
                    output.flush();
                }
            } catch (Exception e) { 
                Message message = Message.obtain(mDownHandler, DOWN_FAILURE);
                message.obj = e.toString();
                mDownHandler.sendMessage(message);
                // A non-null result keeps onPostExecute from also sending DOWN_SUCCESS.
                return e.toString();
            }
            return null;
        }

         @Override
         protected void onProgressUpdate(String... values) {                        
             // obj is the whole varargs array, so onProgress gets a String[] rather than a String.
             Message message = Message.obtain(mDownHandler, DOWN_PROGRESS);
             message.obj = values; 
             mDownHandler.sendMessage(message);
         }
 
        @Override
        protected void onPostExecute(String error) { 
             //失败时已发送DOWN_FAILURE
             if(error == null && mDownHandler !=null){
                 // A null result is the only success signal from doInBackground; obj is the file
                 // the head of the queue was saved to.
                 mDownHandler.sendMessage(Message.obtain(mDownHandler, DOWN_SUCCESS, FileUtil.getDownFileName(mDownQueue.get(0))));
             }

        }

    }

}
