package com.vellevan.wallet.network;

/**
 * The "code" of a server answer that means success (refusals carry other codes, e.g. 1002,
 * 1014, 4201).
 */
public class ResultCode {

    public static final int SUCCESS = 0;
}
