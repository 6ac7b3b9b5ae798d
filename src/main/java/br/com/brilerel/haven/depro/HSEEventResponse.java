package br.com.brilerel.haven.depro;

import proguard.annotation.KeepName;

@KeepName
public class HSEEventResponse {
    Enum statusEnum = null;
    public String message = "";
}
