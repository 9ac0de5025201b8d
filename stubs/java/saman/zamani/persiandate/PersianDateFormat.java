/*
 * Stand-in for the PersianDate library's PersianDateFormat (saman.zamani.persiandate), which no
 * registry here serves. The app only constructs it and formats nothing with it, so it has no
 * members.
 */
package saman.zamani.persiandate;

public class PersianDateFormat {
}
