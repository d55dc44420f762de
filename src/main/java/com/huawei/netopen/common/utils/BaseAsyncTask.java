/*
 * Base for background tasks that hold their target only through a weak reference, so a pending
 * task does not keep it alive. Each final AsyncTask callback reads the reference again and
 * forwards to a hook that takes the target, but only while the target still exists.
 */
package com.huawei.netopen.common.utils;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

/**
 * 功能描述：异步处理任务的基类
 * <p>
 * 此类通过WeakReference持有目标对象。子类实现doInBackground，该方法在异步任务执行过程中被调用，此过程不能访问UI元素。
 * 子类也可重写onPreExecute和onPostExecute方法，在异步任务之前和之后分别被调用，此两个过程都可访问UI元素。
 * 目标对象已被回收时，这些方法不会被调用。
 *
 * @param <T> 弱引用持有的目标对象类型
 */
public abstract class BaseAsyncTask<Params, Progress, Result, T> extends AsyncTask<Params, Progress, Result>
{
    /**
     * 目标对象的弱引用
     */
    protected WeakReference<T> mTarget;

    /**
     * 构造函数
     */
    public BaseAsyncTask(T target)
    {
        mTarget = new WeakReference<T>(target);
    }

    @Override
    protected final void onPreExecute()
    {
        T target = mTarget.get();
        if (target != null)
        {
            this.onPreExecute(target);
        }
    }

    @Override
    protected final Result doInBackground(Params... params)
    {
        T target = mTarget.get();
        // A collected target skips the work and yields null; onPostExecute then also skips its
        // hook, since it checks again.
        return target != null ? this.doInBackground(target, params) : null;
    }

    @Override
    protected final void onPostExecute(Result result)
    {
        T target = mTarget.get();
        if (target != null)
        {
            this.onPostExecute(target, result);
        }
    }

    protected void onPreExecute(T target)
    {
    }

    /**
     * Runs on the worker thread; the target stays reachable for the length of this call.
     */
    protected abstract Result doInBackground(T target, Params... params);

    protected void onPostExecute(T target, Result result)
    {
    }
}
