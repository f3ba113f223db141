/*
 * Downloads one file, described by applyTask, into the app's external downloads folder. It resumes
 * partial files, checks MD5 hashes, and reports progress, completion and errors to a
 * DownloadCallback on the main thread. Every database and file step runs on one single-thread
 * executor, so these steps happen in submission order; the Transmission observer hands each
 * received chunk to that executor for writing. DownloadRecord rows, matched by URL and whole-file
 * hash, remember where each file lives and how much of it has arrived. Callers must call applyTask
 * before start, and use pause or resume only after that.
 */
package com.sydevo.android.upgrade;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.galsavan.android.common.Numeric;
import com.galsavan.android.fusion.utils.HexHelper;
import com.sydevo.android.common.FileUriUtils;
import com.sydevo.android.common.FileUtils;
import com.sydevo.android.common.HashAlgorithms;
import com.sydevo.android.common.IoUtils;
import com.sydevo.android.common.MD5Buffer;
import com.sydevo.android.database.DatabaseManager;
import com.sydevo.android.database.dao.DownloadDao;
import com.sydevo.android.database.model.DownloadRecord;
import com.sydevo.android.netcore.Transmission;
import com.sydevo.android.utils.ApplicationContextHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class DownloadManager implements DownloadController {
    private static final String TAG = DownloadManager.class.getSimpleName();

    /**
     * Created anew by each startTransmission run; pause stops the current one through
     * stopTransmission.
     */
    private Transmission transmission;

    /**
     * Receives onProgress, onCompleted and onError, which are always posted to the main looper.
     */
    private DownloadCallback listener = null;
    private DownloadDao dao = null;
    /**
     * The record being downloaded or checked. startTransmission sets it, and the observer and
     * installApk read it, so installApk needs an earlier start.
     */
    private DownloadRecord currentRecord = null;

    /**
     * True while a transfer should run. pause and resume flip it with compareAndSet, postError and
     * onTransmissionCompleted clear it, and onTransmissionProgress reads it to decide whether to
     * keep accepting chunks.
     */
    private AtomicBoolean running = new AtomicBoolean(false);

    /**
     * Shared by all instances; seeded from the largest task ID in the database and incremented for
     * each new record.
     */
    private static AtomicLong taskCounter = new AtomicLong(0);
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One worker thread named Transmission at maximum priority; running every step here keeps file
     * writes, hash updates and database updates in order without locks.
     */
    private ExecutorService executor;

    /**
     * Task description copied by applyTask. fileHash is compared with the whole-file MD5, and
     * headHash and tailHash with the MD5 of the first and last 4096 bytes.
     */
    private String url;
    private String label;
    private long fileSize;
    private String fileHash;

    private String headHash;
    private String tailHash;

    /**
     * True only when a download starts from byte 0, so the hash can be built from chunks as they
     * are written; a resumed download hashes the whole file at the end instead.
     */
    private boolean incrementalVerify = false;

    public DownloadManager(DownloadCallback listener) {
        this.listener = listener;

        dao = new DownloadDao();
        executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "Transmission");
                thread.setPriority(Thread.MAX_PRIORITY);
                return thread;
            }
        });

        // Queued before any other task on the single-thread executor, so the counter is seeded
        // before createRecord can ask for an ID.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                taskCounter.set(dao.queryMaxTaskId());
            }
        });
    }

    /**
     * Builds and inserts a fresh record with state 0 and nothing downloaded, splitting the path
     * into folder and name; the other values come from the last applyTask.
     */
    private DownloadRecord createRecord(String fullPathFileName) {
        DownloadRecord record = new DownloadRecord();

        File file = new File(fullPathFileName);
        String fileDir = file.getParent();
        String fileName = file.getName();

        record.setTaskId(nextTaskId());// 设置任务ID
        record.setUrl(url);// 设置下载URL
        record.setStatus(0);
        record.setFileSize(fileSize);// 设置下载文件大小
        record.setFileHash(fileHash);// 设置下载文件哈希值
        record.setHeadHash(headHash);
        record.setTailHash(tailHash);
        record.setThreadCount(1); // 设置下载线程数
        record.setChunkHash("");// 设置下载大块文件的MD5值
        record.setFileDir(fileDir); // 设置文件输出路径
        record.setFileName(fileName);// 设置文件名称
        record.setState(0);
        record.setDownloadedSize(0);// 设置已经下载大小
        record.setCreateTime(new Date(System.currentTimeMillis()));// 设置下载创建时间
        dao.insert(record);

        return record;
    }

    /**
     * Returns the app's external files folder, or an empty string when the application is null,
     * the folder is unavailable or the call throws.
     */
    private String externalFilesPath(Application context) {
        String path = "";

        try
        {
            if(context == null)
            {
                Log.e(TAG, "#* EE: application is null");
                return path;
            }

            File file = context.getExternalFilesDir(null);
            if(file != null)
            {
                path = file.getAbsolutePath();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return path;
    }

    /**
     * progress is on a 0 to 10000 scale, where 10000 means the whole file.
     */
    private void postProgress(final int progress) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onProgress(progress);
            }
        });
    }

    /**
     * Clears state and downloaded size both in the database and on the record object, so the next
     * transfer starts from byte 0.
     */
    private void resetRecord(DownloadRecord record) {
        dao.updateStateAndSize(record.getTaskId(), 0, 0);

        record.setState(0);
        record.setDownloadedSize(0);
    }

    /**
     * Pre-sizes the file to the full download size, but only if at least 128 MiB would stay free
     * afterwards. With 200 MiB free and a size of 80 MiB, 200 - 128 = 72 is below 80, so nothing
     * is allocated and false is returned.
     */
    private boolean allocateSpace(String path, long size) {
        boolean allocated = false;

        File file = new File(path);
        Log.i(TAG, "##F II: full path file name: " + path);

        File parentPath = file.getParentFile();

        long freeSpace = parentPath.getFreeSpace();
        Log.i(TAG, "##F II: FreeSpace: " + parentPath.getAbsolutePath() + " (" + freeSpace + ")");

        long preserve = 128 * 1024 * 1024;
        if (freeSpace - preserve >= size) {
            RandomAccessFile r = null;
            try {
                Log.i(TAG, "##F II: allocStorageSpace start");

                r = new RandomAccessFile(path, "rw");

                // Because the file gets its full length up front, verifyFile can treat a file of
                // the expected size as resumable.
                r.setLength(size);

                Log.i(TAG, "##F II: allocStorageSpace end");

                allocated = true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                IoUtils.closeQuietly(r);
            }
        }

        return allocated;
    }

    /**
     * Returns the code that startTransmission switches on: -1 no record; -2 a correctly sized file
     * not yet marked complete (state 2); -3 file missing; -4 not a regular file; -5 wrong size; -6
     * to -11 a failed or mismatched head, tail or whole-file MD5; 0 when all match.
     */
    private int verifyFile(DownloadRecord record) {
        if (record == null)
            return -1;

        File file = new File(record.getFileDir(), record.getFileName());

        // An unfinished download only has its existence, type and size checked, because its
        // content is still partial.
        if (record.getState() != 2) // download not completed
        {
            if (file.exists()) {
                if (!file.isFile())
                    return -4; // not a file

                if (file.length() != record.getFileSize())
                    return -5; // size mismatch

                return -2; // partial file, can be resumed
            }

            return -3; // file not found
        }

        if (!file.exists())
            return -3; // file not found

        if (!file.isFile())
            return -4; // not a file

        if (file.length() != record.getFileSize())
            return -5; // size mismatch

        // Hashes are checked cheapest first: the first 4096 bytes, then the tail block, then the
        // whole file, so a bad file is usually rejected before a full read.
        String md5_head = HashAlgorithms.getFileMD5(file, 0, 4096);
        if (TextUtils.isEmpty(md5_head))
            return -6;

        if (!md5_head.equalsIgnoreCase(record.getHeadHash())) {
            Log.e(TAG, "#* EE: mismatch");
            return -7; // head hash mismatch
        }

        String md5_tail = HashAlgorithms.getFileMD5(file, -4096, 4096);
        if (TextUtils.isEmpty(md5_tail))
            return -8;

        if (!md5_tail.equalsIgnoreCase(record.getTailHash())) {
            Log.e(TAG, "#* EE: mismatch");
            return -9; // tail hash mismatch
        }

        String md5_file = HashAlgorithms.getFileMD5(file.getAbsolutePath());
        if (TextUtils.isEmpty(md5_file))
            return -10;

        if (!md5_file.equalsIgnoreCase(record.getFileHash())) {
            Log.e(TAG, "#* EE: mismatch");
            return -11; // file hash mismatch
        }

        Log.i(TAG, "##F II: check ok");
        return 0; // ready
    }

    /**
     * Clears running before the callback so a later resume can start again; the callback reaches
     * the main thread after a 200 ms delay.
     */
    private void postError(final String message) {
        running.set(false);
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onError(message);
            }
        }, 200);
    }

    /**
     * Returns the first record for this URL whose stored whole-file hash equals the task's hash,
     * ignoring case, so a changed file at the same URL gets a new record. Returns null when none
     * match.
     */
    private DownloadRecord findRecord(String url) {
        List<DownloadRecord> records = dao.queryByUrl(url);

        if (records.size() > 0) {
            for (DownloadRecord record : records) { // 循环查询基于同一个下载列表：检索已经下载文件列表信息
                if ((this.fileHash.compareToIgnoreCase(record.getFileHash()) == 0)) { // 文件MD5值是否相等
                    return record;
                }
            }
        }

        return null;
    }

    /**
     * Takes everything after the last '/', so ".../a/app.apk" gives "app.apk"; with no '/', the
     * whole string is returned.
     */
    private String fileNameOf(String path) {
        int sep = path.lastIndexOf('/');
        return path.substring(sep + 1);
    }

    private String newDownloadPath(String url) {
        String fileName = fileNameOf(url);
        String downPath = downloadDir();

        File downDir = new File(downPath);
        // A missing folder, or a plain file sitting where the folder should be, is replaced by a
        // new directory.
        if (!downDir.exists() || (downDir.exists() && downDir.isFile())) {
            FileUtils.deleteFile(downDir);
            FileUtils.mkdirs(downDir);
        }

        File targetFile = new File(downPath, fileName);
        // While the name is taken, retries with 16 random bytes in hex and an underscore prefixed
        // to the name, so an earlier download is never overwritten.
        while (targetFile.exists()) {
            byte[] bytes = new byte[16];
            Numeric.nextBytes(bytes);

            targetFile = new File(downPath, HexHelper.hex_(bytes) + "_" + fileName);
        }

        RandomAccessFile r = null;

        try {
            try {
                // Opening in rw mode creates the empty file; a failure is only printed, and the
                // path is still returned.
                r = new RandomAccessFile(targetFile, "rw");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } finally {
            IoUtils.closeQuietly(r);
        }

        return targetFile.getAbsolutePath();
    }

    private static long nextTaskId() {
        return taskCounter.incrementAndGet();
    }

    private void postCompleted() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onCompleted();
            }
        });
    }

    /**
     * Posts onCompleted just as postCompleted does; used after a fresh transfer passes its hash
     * check.
     */
    private void postVerified() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onCompleted();
            }
        });
    }

    /**
     * Receives Transmission events for one target file. It holds the open output file, the running
     * hash and the first write error, which the executor tasks share.
     */
    private class TransmissionObserver implements Transmission.ITransmissionObserver
    {
        private String filePath;

        private long totalLength = 0;

        private MD5Buffer hashBuffer = null;

        private RandomAccessFile output = null;
        /**
         * lastFlushTime limits database and progress updates to once a second; errorCode keeps -1
         * after any failed write.
         */
        private AtomicLong lastFlushTime = new AtomicLong(0);
        private AtomicInteger errorCode = new AtomicInteger(0);

        public TransmissionObserver(String path)
        {
            this.filePath = path;
        }

        @Override
        public void onTransmissionCompleted(final long downloaded, final boolean error) {
            Log.i(TAG, "##F II: transmission completed: " + error);

            // Queued behind all pending chunk writes, so the file is closed and hashed only after
            // every chunk is on disk.
            executor.submit(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    IoUtils.closeQuietly(output);
                    running.set(false);

                    // Stores the final byte count; for example, 5,000,000 of 10,000,000 bytes
                    // gives progress 5000.
                    if (downloaded > 0) {
                        Log.i(TAG, "##F II: (C)update downloaded bytes: " + downloaded);

                        dao.updateDownloadedSize(currentRecord.getTaskId(), downloaded);

                        float progress = downloaded * 10000.0f / totalLength;
                        postProgress((int) progress);
                    }

                    if (error)
                    {
                        postError("下载失败，请稍后重试");
                    }
                    else
                    {
                        String currentHash = null;

                        // The incremental hash is valid only because such downloads start at byte
                        // 0 and chunks are written in arrival order.
                        if (incrementalVerify)
                        {
                            currentHash = hashBuffer.final_();
                            hashBuffer = null;

                            Log.i(TAG, "##F II: (I)file hash: " + currentHash);
                        }
                        else
                        {
                            currentHash = HashAlgorithms.getFileMD5(new File(filePath).getAbsolutePath());

                            Log.i(TAG, "##F II: (A)file hash: " + currentHash);
                        }

                        // State 2 marks a verified download, so the next start reports completion
                        // without downloading again.
                        if (fileHash.equalsIgnoreCase(currentHash)) {
                            dao.updateState(currentRecord.getTaskId(), 2); // 设置下载状态为下载成功

                            postVerified();
                        } else {
                            Log.e(TAG, "##F EE: " + "校验失败，请重新下载" + fileHash + " - " + currentHash);

                            // On a mismatch the file is truncated and the record reset to state 0
                            // and size 0. The next start then sees a wrong size, deletes the file
                            // and reallocates it.
                            try {
                                RandomAccessFile randomAccess = new RandomAccessFile(filePath, "rw");
                                randomAccess.setLength(0);
                                IoUtils.closeQuietly(randomAccess);
                            } catch (Exception e) {
                            }

                            dao.updateStateAndSize(currentRecord.getTaskId(), 0, 0);

                            postError("校验失败");
                        }
                    }

                    // Closes the database that start opened, whether the transfer succeeded or
                    // failed.
                    DatabaseManager.getInstance().closeDatabase();
                    return null;
                }
            });
        }

        @Override
        public int onTransmissionProgress(final long offset, final byte[] data, final int length)
        {
            executor.submit(
                new Callable<Integer>() {
                    private Integer writeChunk() throws Exception
                    {
                        int ret = 4096;

                        try {
                            // Writes at the given offset, so resumed chunks land in place in the
                            // pre-sized file.
                            output.seek(offset);
                            output.write(data);

                            final long currentTimeMillis = System.currentTimeMillis();
                            // Saving offset + length at most once a second limits database writes
                            // while keeping the resume point close; a 4096-byte chunk at offset
                            // 8192 records 12288.
                            if (currentTimeMillis - lastFlushTime.get() >= 1000L) // 1秒刷新一次
                            {
                                lastFlushTime.set(currentTimeMillis);

                                dao.updateDownloadedSize(currentRecord.getTaskId(), offset + length);

                                float progress = (offset + length) * 10000.0f / totalLength;
                                postProgress((int) progress);
                            }

                            if (incrementalVerify)
                            {
                                hashBuffer.update(data, length);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();

                            ret = -1;
                            errorCode.set(ret);
                        }

                        return ret;
                    }

                    @Override
                    public Integer call() throws Exception {
                        return writeChunk();
                    }
                }
            );

            int ret = 0;

            // After a pause, the earlier task still writes this chunk. This queued task then
            // closes the file and stores offset + length with state 0, which startTransmission
            // later resumes from.
            if (running.get() == false) {
                executor.submit(
                    new Runnable() {
                        @Override
                        public void run() {

                            IoUtils.closeQuietly(output);

                            Log.i(TAG, "##F II: (C)flush downloaded bytes: " + (offset + length));

                            dao.updateStateAndSize(currentRecord.getTaskId(), 0, offset + length);
                        }
                    }
                );

                ret = -1;
            } else {
                int errCode = errorCode.get();
                if (errCode != 0) {
                    ret = -1;
                } else {
                    ret = 4096;
                }
            }

            return ret;
        }

        @Override
        public int onTransmissionStart(final int respCode, final long contentLength) {
            Log.i(TAG, "##F II: onTransmissionStart(" + respCode + ", " + contentLength + ")");

            int ret = -1;

            // Accepts only 2xx and 3xx responses whose length equals the expected file size;
            // anything else posts an error and returns -1.
            if (respCode >= 200 && respCode < 400)
            {
                if (contentLength != fileSize)
                {
                    Log.i(TAG, "##F II: " + "文件大小不匹配: Content Length: " + contentLength + " FileSize: " + fileSize);

                    ret = -1;

                    postError("文件大小不匹配");
                }
                else
                {
                    // Waits on the executor so the output file is open and the hash ready before
                    // the first chunk is written. Any result other than 4096, including an
                    // interrupted wait, becomes -1.
                    Future<Integer> future = executor.submit(
                        new Callable<Integer>() {
                            private Integer openOutput() throws Exception {
                                // totalLength feeds every later progress value; state 1 marks the
                                // record as downloading.
                                totalLength = contentLength;

                                dao.updateState(currentRecord.getTaskId(), 1); // 1 means "下载中"

                                int ret = 4096;

                                try {
                                    output = new RandomAccessFile(filePath, "rw");

                                    // Only a fresh download creates the hash buffer, and the null
                                    // check keeps an existing one.
                                    if (incrementalVerify && (hashBuffer == null))
                                    {
                                        hashBuffer = new MD5Buffer();
                                        hashBuffer.init();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();

                                    ret = -1;
                                }

                                return ret;
                            }

                            @Override
                            public Integer call() throws Exception {
                                return openOutput();
                            }
                        }
                    );

                    try {
                        ret = future.get();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    }

                    if (ret != 4096) // 不正常
                    {
                        ret = -1;
                    }
                }
            }
            else
            {
                // HTTP 416 (range not satisfiable) gets its own message; all other failures share
                // a generic one.
                if (respCode == 416) {
                    postError("请求范围不符合要求");
                }
                else {
                    postError("下载错误");
                }
            }

            return ret;
        }
    }

    /**
     * Returns the external files folder plus "downloads" as an absolute path; newDownloadPath
     * creates the folder itself.
     */
    private String downloadDir() {
        String filePath = this.externalFilesPath(ApplicationContextHelper.application());

        Log.i(TAG, "##F II: ExternalFilesDir: " + filePath);

        File targetFile = new File(filePath, "downloads");

        return targetFile.getAbsolutePath();
    }

    /**
     * Runs on the executor. It finds and verifies the existing record, chooses a new file, a
     * resume or a restart, and then starts the transfer from the record's downloaded size.
     */
    private void startTransmission()
    {
        int errorCode = 0;

        DownloadRecord record = findRecord(this.url);

        errorCode = verifyFile(record);

        switch(errorCode)
        {
            // With no matching record, a new file and record are created and the download is
            // hashed incrementally.
            case -1: // record not found
            {
                String fullPathFileName = newDownloadPath(this.url);

                Log.i(TAG, "##F II: url: " + this.url + " (" + errorCode + ")");
                Log.i(TAG, "##F II: full path file name: " + fullPathFileName + " (" + errorCode + ")");

                if (allocateSpace(fullPathFileName, this.fileSize) == false) {
                    postError("分配存储空间失败, Code(" + errorCode + ")");
                    DatabaseManager.getInstance().closeDatabase();
                    return;
                }

                this.currentRecord = createRecord(fullPathFileName);
                incrementalVerify = true;
            }
            break;

            // A correctly sized unfinished file continues from the saved size, and the whole file
            // is hashed at the end.
            case -2: // needs deep check
            {
                this.currentRecord = record;
                incrementalVerify = false;
            }
            break;

            // The record exists but its file is gone, so the record is reset to zero and the same
            // path is reallocated.
            case -3: // file not found
            {
                Log.w(TAG, "##F WW: reset data (" + errorCode + ")");

                this.resetRecord(record);

                File targetFile = new File(record.getFileDir(), record.getFileName());

                if (allocateSpace(targetFile.getAbsolutePath(), this.fileSize) == false) {
                    postError("分配存储空间失败");
                    DatabaseManager.getInstance().closeDatabase();
                    return;
                }

                this.currentRecord = record;
                incrementalVerify = true;
            }
            break;

            // Already verified: completion is reported at once and no transfer starts.
            case 0: // check ok
            {
                this.currentRecord = record;
                postCompleted();
                DatabaseManager.getInstance().closeDatabase();
                return;
            }

            // Any other code means wrong type, size or hash: the file is deleted and recreated at
            // full size, and the download starts from zero.
            default:
            {
                Log.w(TAG, "##F WW: reset data (" + errorCode + ")");

                File targetFile = new File(record.getFileDir(), record.getFileName());

                FileUtils.deleteFile(targetFile);

                this.resetRecord(record);

                if (allocateSpace(targetFile.getAbsolutePath(), this.fileSize) == false) {
                    postError("分配存储空间失败");
                    DatabaseManager.getInstance().closeDatabase();
                    return;
                }

                this.currentRecord = record;
                incrementalVerify = true;
            }
            break;
        }

        File targetFile = new File(currentRecord.getFileDir(), currentRecord.getFileName());

        Log.i(TAG, "##F II: " + "Url: " + currentRecord.getUrl() + ", FileSize: " + currentRecord.getFileSize() + ", FileHash: " + currentRecord.getFileHash());

        transmission = new Transmission();
        transmission.setTransmissionObserver(new TransmissionObserver(targetFile.getAbsolutePath()));

        // Reports the starting position; for example, 3,000,000 of 12,000,000 bytes gives 2500.
        float progress = this.currentRecord.getDownloadedSize() * 10000.0f / this.currentRecord.getFileSize();
        postProgress((int) progress);

        // running must be true before the transfer starts, or the first chunk would be treated as
        // a pause.
        running.set(true);
        transmission.transmission(url, this.currentRecord.getDownloadedSize()); // 启动下载线程
    }

    @Override
    public void start()
    {
        // The database is opened on the executor. It is closed again when startTransmission ends
        // early or the transfer completes.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                DatabaseManager.getInstance().openDatabase();

                startTransmission();
            }
        });
    }

    @Override
    public void installApk(Activity activity) {
        // Uses the file of currentRecord, so start must have set it. The URI comes from
        // FileUriUtils, and read and write grants are attached for the receiving activity.
        File targetFile = new File(currentRecord.getFileDir(), currentRecord.getFileName());

        Intent intent = new Intent();

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        intent.setAction(Intent.ACTION_VIEW);

        intent.setDataAndType(FileUriUtils.getFileUri(activity, targetFile), "application/vnd.android.package-archive");

        activity.startActivity(intent);
    }

    @Override
    public void applyTask(DownloadInfo info) {
        // Only stores the task; nothing runs until start.
        url = info.getUrl();
        label = info.getLabel();
        fileSize = info.getFileSize();
        fileHash = info.getFileHash();
        headHash = info.getHeadHash();
        tailHash = info.getTailHash();
    }

    @Override
    public void pause() {
        executor.submit(new Runnable() {
                @Override
                public void run() {
                    // Only an active transfer is stopped; the flag is cleared first, so
                    // onTransmissionProgress then saves the position.
                    if (running.compareAndSet(true, false)) {
                        Log.i(TAG, "##F II: ST");

                        transmission.stopTransmission();
                    }
                }
            }
        );
    }

    @Override
    public void resume() {
        executor.submit(new Runnable() {
                @Override
                public void run() {
                    // Only a stopped transfer restarts. startTransmission repeats the
                    // verification, so a paused full-size file resumes from its saved byte count.
                    if (running.compareAndSet(false, true)) {
                        Log.i(TAG, "##F II: RS");

                        startTransmission();
                    }
                }
            }
        );
    }
}
