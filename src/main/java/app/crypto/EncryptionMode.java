/*
 * Modes EncryptTask handles: OPEN and JSON pass through, and RC4 is enciphered.
 */
package app.crypto;

public enum EncryptionMode {

    OPEN,

    RC4,

    JSON,

}
