package com.calvodor.foundation.common.util;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * A thread that runs the tasks handed to it one after another, in the order they came. startLoop
 * starts it; stopLoop ends it once the task at hand is done, dropping those still waiting.
 */
public class CallEventThread extends Thread
{
    private final BlockingQueue<Runnable> tasks = new LinkedBlockingQueue<Runnable>();
    private volatile boolean running;

    public final void startLoop()
    {
        running = true;
        start();
    }

    public final void stopLoop()
    {
        running = false;
        tasks.clear();
        interrupt();
    }

    /** Queues a task; it runs on this thread after those queued before it. */
    public final void execute(Runnable task)
    {
        if (running)
        {
            tasks.add(task);
        }
    }

    @Override
    public void run()
    {
        while (running)
        {
            Runnable task;
            try
            {
                task = tasks.take();
            }
            catch (InterruptedException e)
            {
                break;
            }
            try
            {
                task.run();
            }
            catch (RuntimeException e)
            {
                e.printStackTrace();
            }
        }
    }
}
