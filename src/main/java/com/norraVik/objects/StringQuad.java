/*
 * Mutable holder for four strings that start as "" and can be set independently.
 */
package com.norraVik.objects;

public class StringQuad {
    private String first;
    private String second;
    private String third;
    private String fourth;

    /**
     * Starting every field at "" means the getters return non-null until a setter stores null.
     */
    public StringQuad(){
        first = "";
        second = "";
        third = "";
        fourth = "";
    }

    public String getFirst(){
        return first;
    }

    public void setFirst(String first){
        this.first = first;
    }

    public String getSecond(){
        return second;
    }

    public void setSecond(String second){
        this.second = second;
    }

    public String getThird(){
        return third;
    }

    public void setThird(String third){
        this.third = third;
    }

    public String getFourth(){
        return fourth;
    }

    public void setFourth(String fourth){
        this.fourth = fourth;
    }
}
