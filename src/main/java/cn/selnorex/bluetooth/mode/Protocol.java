/*
 * A requested id; getProtocolSet fills value in place from the reply.
 */
package cn.selnorex.bluetooth.mode;

/**
 * 协议设置项：id 与读回的值（Integer 或 String）
 */
public class Protocol {
    public int id;
    public Object value;

    public Protocol(int id, Object value) {
        this.id = id;
        this.value = value;
    }
}
