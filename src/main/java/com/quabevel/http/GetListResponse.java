/*
 * Carries a list result with a success flag and error text.
 */
package com.quabevel.http;

import java.util.ArrayList;

public class GetListResponse<T> {

    public boolean isSuccess;

    public ArrayList<T> data;

    public String errorMessage;
}
