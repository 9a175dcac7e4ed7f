// Stand-in for ijkplayer's media description, which no registry here serves: only the type that
// IMediaPlayer.getMediaInfo names; the project reads none of its fields.
package tv.danmaku.ijk.media.player;

public class MediaInfo {
}
