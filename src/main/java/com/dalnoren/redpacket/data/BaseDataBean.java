package com.dalnoren.redpacket.data;

/**
 * One reply of the backend: code "200" is success, msg says why not, response holds the data.
 */
public class BaseDataBean {
    public String code;
    public String msg;
    public Object response;
}
