package com.garvevex.lib.data.model;

/**
 * Answer type for calls whose caller only needs to know they succeeded.
 */
public class Response extends BaseModel {
}
