package relax.sleep.relaxation.sleepingsounds.utils.customcover;

/** Posted when the album picker is done (a picture picked or cancelled): the album list closes. */
public class AlbumPickedEvent {
}
