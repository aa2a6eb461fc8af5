/*
 * Carries out one download task on an executor thread and reports every outcome through the
 * manager's status listener. run first accepts an existing target file whose MD5 equals the task
 * tag and otherwise deletes it. It then creates a "<target>.temp" file and calls downloadTo up to
 * three times. downloadTo resumes from the temp file's length with an HTTP Range request and polls
 * shouldContinue before each read, so a pause, cancel or network hold set on the shared task stops
 * it. It then checks the MD5 and renames the temp file to the target.
 */
package com.meizu.watch.lib.download;

import android.text.TextUtils;

import com.meizu.watch.lib.download.DownloadTask.TaskAction;
import com.meizu.watch.lib.util.Logger;
import com.meizu.watch.lib.util.Md5Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;

public class DownloadRunnable implements Runnable{

    private DownloadTask task;
    private DownloadManagerService.DownloadStatusListener listener;

    DownloadRunnable(DownloadTask task, DownloadManagerService.DownloadStatusListener listener) {
        this.task = task;
        this.listener = listener;
    }

    /**
     * Maps a stop mode to its status: cancel to 6, pause to 3, anything else to 2.
     */
    private int statusFor(TaskAction operation){
        int status = 2;
        switch (operation){
            case CANCEL:
                status = 6;
                break;
            case PAUSE:
                status = 3;
                break;
            default:
                break;
        }

        return status;
    }

    /**
     * Returns normally after any outcome it has reported itself, and throws for I/O errors, which
     * run retries.
     */
    private void downloadTo(File file) throws IOException {

        BufferedInputStream inputStream = null;
        RandomAccessFile outputStream = null;
        long lastNotifyTime = 0, currentTime;

        try{

            if(shouldContinue()){

                byte[] bytes = new byte[2 * 1024 * 1024];
                int len;

                // Mode "rw" creates the temp file if it is missing and keeps existing bytes for
                // resuming.
                outputStream = new RandomAccessFile(file, "rw");

                // 已下载的文件长度，作为断点续传的起始位置
                long position = outputStream.length();

                URL url = new URL(task.getUrl());
                URLConnection httpURLConnection = url.openConnection();
                httpURLConnection.setConnectTimeout(1000 * 20); // 20秒
                httpURLConnection.setReadTimeout(1000 * 30); // 30秒
                // Example: 1000 bytes already on disk sends "bytes=1000-".
                httpURLConnection.setRequestProperty("Range", "bytes=" + position + "-");

                // Reading a header opens the connection, so the timeouts and Range must be set
                // before this line.
                if(position > 0 && null == httpURLConnection.getHeaderField("Content-Range")){
                    // 服务器未按Range返回部分内容，从头重新下载
                    outputStream.setLength(0);
                    position = 0;
                }

                // The content length counts the remaining bytes, e.g. 1000 + 4000 = 5000. An
                // unknown length of -1 reads until the stream ends.
                long contentLength = httpURLConnection.getContentLength();
                long totalSize = contentLength < 0 ? Long.MAX_VALUE : (position + contentLength);

                // From here the task's downloaded-bytes field holds the expected end and its
                // total-bytes field holds the bytes on disk. With 1000 on disk and 4000 remaining
                // they are 5000 and 1000. The listener's totalSize argument therefore carries the
                // bytes written, and downloadedSize carries the expected end.
                task.setDownloadedBytes(totalSize);
                task.setTotalBytes(position);

                // When the two are equal, e.g. for a zero-length response, nothing is read and the
                // file goes straight to the MD5 check.
                if(position < totalSize){

                    // 设置文件写入位置
                    outputStream.seek(position);
                    inputStream = new BufferedInputStream(httpURLConnection.getInputStream());

                    // With an unknown length the bound is Long.MAX_VALUE, so only the end of the
                    // stream exits the loop.
                    while(position < totalSize){
                        // Returning leaves the temp file in place so the next start resumes from
                        // it, unless the mode is cancel, in which case the finally block deletes
                        // it.
                        if(!shouldContinue()){

                            // 暂停状态，停止下载轮询，并触发监听事件
                            return;
                        }

                        len = inputStream.read(bytes);

                        if(len == -1){
                            if(contentLength < 0){
                                // Unknown length: the end of the stream completes the download.
                                task.setDownloadedBytes(position);
                                break;
                            }
                            // The stream ended short of the expected size: the attempt fails and the
                            // next one resumes from the bytes on disk.
                            throw new IOException("Stream ended at " + position + " of " + totalSize);
                        }

                        if(len > 0){
                            outputStream.write(bytes, 0, len);
                            position += len;
                            task.setTotalBytes(position);
                            currentTime = System.currentTimeMillis();
                            // The first chunk reports at once because lastNotifyTime starts at 0;
                            // abs keeps a backward clock change from suppressing reports.
                            if(Math.abs(currentTime - lastNotifyTime) >= 1000){
                                // 1秒通知一次
                                listener.onStatusChanged(task, 2, task.getTotalBytes(), task.getDownloadedBytes());
                                lastNotifyTime = currentTime;
                            }

                        }

                    }

                }else if(position > totalSize){

                    // 已存在文件大于服务器响应的文件大小
                    listener.onStatusChanged(task, 5, task.getTotalBytes(), task.getDownloadedBytes());

                    if(Logger.debugEnabled){
                        Logger.download.debug("DownloadRunnable", "The download file larger than expected");
                    }

                    file.delete();// 删除文件，则下次下载将会重新下载

                    return;
                }

                // 验证文件完整性，通过MD5值校验
                if(!TextUtils.isEmpty(task.getTag()) && !TextUtils.equals(task.getTag(),Md5Utils.computeFileMd5(file))){

                    listener.onStatusChanged(task, 5, task.getTotalBytes(), task.getDownloadedBytes());

                    if(Logger.debugEnabled){
                        Logger.download.debug("DownloadRunnable", "The download file's md5 does not match");
                    }

                    file.delete(); // 删除文件，则下次下载将会重新下载
                
                }else{

                    // Reports the final counts as progress before the rename settles the result.
                    listener.onStatusChanged(task, 2, task.getTotalBytes(), task.getDownloadedBytes());

                    // 下载成功，更名文件
                    if(file.renameTo(task.getFile())){

                        listener.onStatusChanged(task, 4, task.getTotalBytes(), task.getDownloadedBytes());

                    }else{

                        listener.onStatusChanged(task, 5, task.getTotalBytes(), task.getDownloadedBytes());

                        if(Logger.debugEnabled){
                            Logger.download.debug("DownloadRunnable", "The download file rename failed");
                        }

                        file.delete(); // 删除文件，则下次下载将会重新下载
                    }

                }

            }

        }finally{

            if(null != inputStream){
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if(null != outputStream){
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Cancel deletes the temp file on every exit path, including thrown errors.
            if(TaskAction.CANCEL == task.getMode()){

                file.delete();
            }

        }
    }

    /**
     * Checks the hold flag before the mode, so a held task reports a pause even when its mode is
     * cancel. Each false return has already reported its status, so callers just stop. Example:
     * going offline sets the flag; the next loop pass reports 3, and the manager puts the task
     * back at the head of the queue.
     */
    private boolean shouldContinue(){
        boolean running = false;

        if(task.getRunning()){
            listener.onStatusChanged(task, 3, task.getTotalBytes(), task.getDownloadedBytes());

            if(Logger.debugEnabled){
                Logger.download.debug("DownloadRunnable", "status changed, status=3");
            }

        }else if(TaskAction.DOWNLOAD != task.getMode()){
            listener.onStatusChanged(task
                    , statusFor(task.getMode())
                    , task.getTotalBytes()
                    , task.getDownloadedBytes());

            if(Logger.debugEnabled){
                Logger.download.debug("DownloadRunnable", "Operation changed, Operation=" + task.getMode());
            }

        }else{
            running = true;
        }

        return running;
    }

    /**
     * Copies a re-enqueued task's settings into the live object this runnable polls, which is how
     * pause and cancel reach a transfer in progress.
     */
    protected void mergeTask(DownloadTask task){
        this.task.copyFrom(task);
    }

    @Override
    public void run() {

        File file = task.getFile();

        // An existing target is kept only if a non-empty tag matches its MD5. It is then reported
        // as complete, with its length for both sizes and no network use. Any other existing
        // target, including one with no tag, is deleted before downloading.
        if(file.exists()){

            if(!TextUtils.isEmpty(task.getTag()) && TextUtils.equals(task.getTag(), Md5Utils.computeFileMd5(file))){
                listener.onStatusChanged(task, 4, file.length(), file.length());

                if(Logger.debugEnabled){
                    Logger.download.debug("DownloadRunnable", "File exist");
                }

                return;

            }else{
                if(!file.delete()){
                    // 原已存在的文件删除失败，结束执行下载操作。
                    listener.onStatusChanged(task, 5, 0, 0);


                    if(Logger.debugEnabled){
                        Logger.download.debug("DownloadRunnable", "Delete old file failed");
                    }

                    return;
                }
            }
        }

        // A held, paused or cancelled task stops here with its status already reported.
        if(shouldContinue()){
            // 创建用于下载的临时文件
            file = new File(task.getFile().getAbsolutePath() + ".temp");
            if(!file.exists()){
                try {
                    if(!file.createNewFile()){
                        // 创建文件失败，则下载失败
                        listener.onStatusChanged(task, 5, 0, 0);


                        if(Logger.debugEnabled){
                            Logger.download.debug("DownloadRunnable", "Create file failed");
                        }


                        return;
                    }
                } catch (IOException e) {

                    listener.onStatusChanged(task, 5, 0, 0);


                    if(Logger.debugEnabled){
                        Logger.download.debug("DownloadRunnable", "Create file failed", e);
                    }


                    return;
                }
            }

            // A normal return from downloadTo ends the loop, whatever it reported. An exception
            // waits one second and tries again from the bytes on disk, and the third failure is
            // reported as 5. An interrupt during the wait restores the interrupt flag and reports
            // failure at once.
            for (int i = 0; i < 3; i++) {
                try {

                    // 下载资源，错误情况重试3次
                    downloadTo(file);

                    break;

                } catch (Exception e) {

                    if(Logger.debugEnabled){
                        Logger.download.debug("DownloadRunnable", "Error occurred during the download", e);
                    }

                    if(i < 2){
                        try {
                            // 休眠1秒钟，继续下载尝试下载
                            Thread.sleep(1000);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                            Thread.currentThread().interrupt();
                            listener.onStatusChanged(task, 5, task.getTotalBytes(), task.getDownloadedBytes());
                            break;
                        }

                    }else{
                        // 经过3次重试下载仍然失败，则通知该任务下载失败。
                        listener.onStatusChanged(task, 5, task.getTotalBytes(), task.getDownloadedBytes());
                    }
                }
            }
        }
    }
}
