package com.gallavik.okhttputils.http;

/**
 * Builds a flat JSON object by string concatenation. The first put opens it with "{" and later
 * puts add a leading comma. Keys and values are inserted without escaping.
 */
public class ToJsonUtil{

    private String str = "{";
    private int jishu = 0;

    public void put(String key, String value) {
        if(jishu==0){
            str = "{";
            str = str+"\""+key+"\":\""+value+"\"";
            jishu = 1;
        }else{
            str = str+",\""+key+"\":\""+value+"\"";
        }
    }
    /**
     * Like put, but the value is written unquoted, for numbers, booleans or nested JSON. For
     * example, put("a","1") then put2("b","2") gives {"a":"1","b":2}.
     */
    public void put2(String key, String value) {
        if(jishu==0){
            str = "{";
            str = str+"\""+key+"\":"+value+"";
            jishu = 1;
        }else{
            str = str+",\""+key+"\":"+value+"";
        }
    }
    @Override
    public String toString(){
        // Returns the stored string with the closing brace, leaving the stored string as it is.
        return str+"}";
    }

}
