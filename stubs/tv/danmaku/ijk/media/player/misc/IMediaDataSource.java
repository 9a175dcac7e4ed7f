// Stand-in for ijkplayer's custom data source, which no registry here serves: only the type that
// IMediaPlayer.setDataSource names; the project calls none of its members.
package tv.danmaku.ijk.media.player.misc;

public interface IMediaDataSource {
}
