/*
 * Serializable holder for a device response: a type and subtype, a status code, three generic
 * strings, three ints and three booleans, and free text. toString renders the whole object as JSON
 * with Gson.
 */
package com.obvitro.common.params;

import com.google.gson.Gson;

import java.io.Serializable;

public class ResponseClass implements Serializable
{
    private static final long serialVersionUID = 4352257221201093553L;

    public String deviceType;
    public String subType;

    public int status;

    public String data1;
    public String data2;
    public String data3;
    public String freeText;

    public int int1;
    public int int2;
    public int int3;

    public boolean boolean1;
    public boolean boolean2;
    public boolean boolean3;

    @Override
    public final String toString()
    {
        Gson gson = new Gson();
        String string = gson.toJson(this);
        return string;
    }
}
