/*
 * Stand-in for SQLCipher's net.sqlcipher.Cursor. SQLCipher's native library is built for Android
 * devices and cannot load on this JVM; this is the plain Android cursor under SQLCipher's name.
 */
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
