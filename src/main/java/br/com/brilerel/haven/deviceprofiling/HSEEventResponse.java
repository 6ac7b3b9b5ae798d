/*
 * Simple holder that pairs an enum code with a string value, which starts empty.
 */
package br.com.brilerel.haven.deviceprofiling;

import proguard.annotation.KeepName;

@KeepName
public class HSEEventResponse {
    Enum code = null;
    public String value = "";
}
