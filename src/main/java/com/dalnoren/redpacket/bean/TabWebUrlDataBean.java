package com.dalnoren.redpacket.bean;

/**
 * The JSON after the '?' of the "myhongbao" H5 url: a title, tab titles and the url of each tab.
 */
public class TabWebUrlDataBean {
    public String title;
    public String[] target;
    public String[] content;
}
