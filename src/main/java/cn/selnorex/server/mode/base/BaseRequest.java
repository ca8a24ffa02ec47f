package cn.selnorex.server.mode.base;

/**
 * 所有请求的父类，以 JSON 发送；子类字段不得与这里重名
 */
public class BaseRequest {
}
