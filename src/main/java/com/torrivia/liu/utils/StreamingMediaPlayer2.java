package com.torrivia.liu.utils;

public class StreamingMediaPlayer2 {
}
