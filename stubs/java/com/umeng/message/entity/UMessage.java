// Stand-in for the Umeng push SDK's message: the fields a handler reads.
package com.umeng.message.entity;

public class UMessage {
    public String custom = "";
    public int builder_id;
    public String title = "";
    public String text = "";
    public String ticker = "";
}
