// Stand-in for the music player engine's playback context, which a licence request runs in (here
// only its type).
package com.apple.android.music.playback.c;

public class d_2 {
}
