/*
 * Base of every reply class; MServer compares resultCode with SUCCESS (0) and passes
 * resultDescription on as the failure text.
 */
package cn.selnorex.server.mode.base;

/**
 * 所有应答的父类：结果码与描述
 */
public class BaseResponse {
    public int resultCode;
    public String resultDescription;
}
