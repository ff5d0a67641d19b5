/*
 * Message names a master may send, matched by name through valueOf.
 */
package lib.audio.message;

public enum MasterMessage {
    REFRESH_VB
}
