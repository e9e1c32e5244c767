/*
 * Tasks wait in a per-instance pending map until start moves them into the static TASKS map, which
 * every Downloader in the process shares. runTask runs on a pool thread and ends through finish or
 * the stopped branch. Either path drops the key only while it still maps to that task. Events
 * reach listeners through post, in the order they were posted; onCheck alone runs on the pool
 * thread.
 */
package com.elnoren.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads files over HTTP, one task per key on a background thread. A key that is already
 * being fetched is not fetched twice: a second listener joins the running task. The file is
 * written beside its target and moved there only when complete, so a partial file is never
 * taken for a finished one. Listeners hear every step on the main thread; the transfer waits until
 * they have heard onPrepare.
 */
public class Downloader {

    /**
     * Holds a task from start until it ends; addTask, getTask, stop and removeListener consult it.
     */
    private static final Map<String, DownloadTask> TASKS = new ConcurrentHashMap<String, DownloadTask>();
    /**
     * Two threads: at most two transfers run at once, and later tasks wait in the pool's queue.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Context context;
    /**
     * A second addTask for the same key before start replaces the queued task, and with it the
     * first listener.
     */
    private final Map<String, DownloadTask> pending = new ConcurrentHashMap<String, DownloadTask>();

    public Downloader(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The running task under the key, or null. */
    public static DownloadTask getTask(String key) {
        return key == null ? null : TASKS.get(key);
    }

    /** Adds the task and starts it at once. */
    public void download(String key, String url, String path, DownloadListener listener) {
        addTask(key, url, path, listener);
        start();
    }

    /** Queues a task for {@link #start()}; a key already running only gains the listener. */
    public void addTask(String key, String url, String path, DownloadListener listener) {
        DownloadTask running = TASKS.get(key);
        // A stopped task still in TASKS counts as absent, so the key can be fetched again while
        // the old transfer winds down.
        if (running != null && !running.stopped) {
            if (listener != null && !running.listeners.contains(listener)) {
                running.listeners.add(listener);
            }
            return;
        }
        DownloadTask task = new DownloadTask(key, url, path);
        if (listener != null) {
            task.listeners.add(listener);
        }
        pending.put(key, task);
    }

    /** Starts every queued task. */
    public void start() {
        for (final DownloadTask task : pending.values()) {
            pending.remove(task.getKey());
            // Registered before the pool runs it, so a listener added right after start joins this
            // task.
            TASKS.put(task.getKey(), task);
            // Posted before execute, so onStart reaches the main thread ahead of every event the
            // transfer posts.
            post(task, new Event() {
                public void deliver(DownloadListener l) {
                    l.onStart(task.getKey());
                }
            });
            EXECUTOR.execute(new Runnable() {
                public void run() {
                    runTask(task);
                }
            });
        }
    }

    /** Stops the task under the key; its listeners hear onPause. */
    public void stop(String key) {
        DownloadTask task = TASKS.get(key);
        if (task != null) {
            // Only sets a flag. The transfer loop checks it after each buffer it reads, so the
            // pause takes effect at the next read.
            task.stopped = true;
        }
        pending.remove(key);
    }

    public void removeListener(String key, DownloadListener listener) {
        DownloadTask task = TASKS.get(key);
        if (task != null) {
            task.listeners.remove(listener);
        }
    }

    private void runTask(final DownloadTask task) {
        final String key = task.getKey();
        File target = new File(task.getPath());
        File part = new File(task.getPath() + ".part");
        try {
            // Any single listener's true keeps the existing file, and the task completes without a
            // request.
            if (target.isFile()) {
                final long length = target.length();
                final boolean[] keep = {false};
                for (DownloadListener l : task.listeners) {
                    keep[0] |= l.onCheck(key, context, length, length);
                }
                if (keep[0]) {
                    finish(task, null);
                    return;
                }
            }
            // the listeners clear the way (e.g. an old file at the target) before anything is written
            postAndWait(task, new Event() {
                public void deliver(DownloadListener l) {
                    l.onPrepare(key);
                }
            });
            if (target.getParentFile() != null) {
                target.getParentFile().mkdirs();
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(task.getUrl()).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            try {
                // Status 400 and above becomes an IOException, reported through onError; statuses
                // below 400 go on to read the body.
                if (connection.getResponseCode() >= 400) {
                    throw new IOException("HTTP " + connection.getResponseCode() + " for " + task.getUrl());
                }
                task.totalSize = connection.getContentLength();
                long started = System.currentTimeMillis();
                InputStream in = connection.getInputStream();
                // a stopped task does not truncate: the part file may already be a new task's
                OutputStream out = new FileOutputStream(part, task.stopped);
                try {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        if (task.stopped) {
                            break;
                        }
                        out.write(buffer, 0, read);
                        task.completeSize += read;
                        final long done = task.completeSize;
                        // With no known length the reported total equals the bytes so far.
                        final long total = task.totalSize > 0 ? task.totalSize : done;
                        // Average bytes per second since the body was opened. For example,
                        // 2,000,000 bytes after 4,000 ms gives 500,000. The max with 1 stops a
                        // first buffer read within the same millisecond from dividing by zero.
                        final long speed = done * 1000 / Math.max(1, System.currentTimeMillis() - started);
                        post(task, new Event() {
                            public void deliver(DownloadListener l) {
                                l.onProgress(key, done, total, speed);
                            }
                        });
                    }
                } finally {
                    out.close();
                    in.close();
                }
            } finally {
                connection.disconnect();
            }
            if (task.stopped) {
                // If a newer task now holds the key, its part file and entry are left alone.
                if (TASKS.get(key) == task) {
                    part.delete();
                    TASKS.remove(key);
                }
                post(task, new Event() {
                    public void deliver(DownloadListener l) {
                        l.onPause(key);
                    }
                });
                postFinishAll(task);
                return;
            }
            // If the rename still fails after the delete, it becomes an IOException and so an
            // onError.
            target.delete();
            if (!part.renameTo(target)) {
                throw new IOException("cannot move " + part + " to " + target);
            }
            finish(task, null);
        } catch (IOException e) {
            if (TASKS.get(key) == task) {
                part.delete();
            }
            finish(task, e);
        }
    }

    private void finish(final DownloadTask task, final Throwable error) {
        if (TASKS.get(task.getKey()) == task) {
            TASKS.remove(task.getKey());
        }
        post(task, new Event() {
            public void deliver(DownloadListener l) {
                if (error == null) {
                    l.onCompleted(task.getKey());
                } else {
                    l.onError(task.getKey(), error);
                }
            }
        });
        postFinishAll(task);
    }

    private void postFinishAll(DownloadTask task) {
        // Checked on the pool thread when this task ends; only this task's listeners hear
        // onFinishAll.
        if (TASKS.isEmpty()) {
            post(task, new Event() {
                public void deliver(DownloadListener l) {
                    l.onFinishAll();
                }
            });
        }
    }

    private interface Event {
        void deliver(DownloadListener listener);
    }

    private static void postAndWait(DownloadTask task, final Event event) throws IOException {
        // The countdown is a second main-thread post queued after the event. A Handler runs posts
        // in order, so await returns only after every listener has heard the event.
        final CountDownLatch delivered = new CountDownLatch(1);
        post(task, new Event() {
            public void deliver(DownloadListener l) {
                event.deliver(l);
            }
        });
        MAIN.post(new Runnable() {
            public void run() {
                delivered.countDown();
            }
        });
        try {
            delivered.await();
        } catch (InterruptedException e) {
            // As an IOException, an interrupt lands in runTask's catch and becomes an onError.
            throw new InterruptedIOException("download interrupted");
        }
    }

    private static void post(final DownloadTask task, final Event event) {
        MAIN.post(new Runnable() {
            public void run() {
                // The list is read when the main thread runs this, not when the event was posted.
                for (DownloadListener l : task.listeners) {
                    event.deliver(l);
                }
            }
        });
    }
}
