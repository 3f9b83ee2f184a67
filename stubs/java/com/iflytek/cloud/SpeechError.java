// Stand-in for the speech SDK's SpeechError; the stand-in never fails, so none is made.
package com.iflytek.cloud;

public class SpeechError {
}
