/*
 * Template parser: the final parse creates a bean with createBean, fills it from the JSON with
 * fillBean, then passes the elapsed milliseconds and the bean to trackParseTime.
 */
package app.parser;

import android.os.Looper;

import app.bean.BaseBean;
import app.log.Logger;

import com.google.gson.JsonObject;

/**
 * parser基类
 */

public abstract class BaseParser<T extends BaseBean> implements BeanParser{
    protected final String tag;

    public BaseParser() {
        this.tag = getClass().getSimpleName();
    }

    @Override
    public final T parse(JsonObject json) throws Exception {
        long start = System.currentTimeMillis();

        Logger.e(tag, "jian------parse  是否是主线程 "+(Looper.getMainLooper()==Looper.myLooper()));

        T t = createBean();
        fillBean(t,json);

        long duration = System.currentTimeMillis() - start;
        trackParseTime(duration,t);
        return t;
    }

    protected abstract T createBean();

    protected abstract void fillBean(T bean, JsonObject json);

    public final void trackParseTime(long duration, T bean){
        // Zero-millisecond parses are skipped. A count below one is raised to one so the average
        // stays finite; for example, 30 ms over 3 items logs 10.0.
        if ( duration <= 0 ) return;
        int count = bean.trackDataCount();
        if (count <= 0) count = 1;
        Logger.d(tag,""+tag+""+count+"" +""+duration+"" +""+duration/(float)count);
    }
}
