// Stand-in for ijkplayer's track description, which no registry here serves: only the type that
// IMediaPlayer.getTrackInfo names; the project calls none of its members.
package tv.danmaku.ijk.media.player.misc;

public interface ITrackInfo {
}
