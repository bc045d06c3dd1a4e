package com.garvevex.lib.data;

/**
 * Base of the data managers; subclasses send their requests through restApiService.
 */
public class DataManager {

    protected RestApiServiceImpl restApiService = new RestApiServiceImpl();
}
