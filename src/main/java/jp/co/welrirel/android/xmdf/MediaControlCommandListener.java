/*
 * Callbacks that play sounds or movies by resource ID, size and repeat count and that stop
 * playback by ID; each returns an int result.
 */
package jp.co.welrirel.android.xmdf;

/**
 * メディア制御コマンドリスナ.
 */
public interface MediaControlCommandListener {
    int playSound(String resId, long size, int repeat, SoundControlCommandInfo info);

    int stop(String resId, int stopParam, SoundControlCommandInfo info);

    int playMovie(String resId, long size, int repeat, MovieControlCommandInfo info);
}
