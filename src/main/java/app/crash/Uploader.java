package app.crash;

/** Sends a saved crash report; throws when it could not be sent. */
public interface Uploader {
    void upload(String key, byte[] bytes) throws Exception;
}
