/*
 * Base for parsed beans; trackDataCount defaults to one item, used for parse timing.
 */
package app.bean;

/**
 * 业务bean
 */

public abstract class BaseBean {

    public int trackDataCount(){
        return 1;
    }

}
