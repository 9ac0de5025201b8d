/*
 * Stand-in for the MotionToast library (www.sanju.motiontoast), which no registry here serves:
 * only the style enum that the app's Toaster takes; Toaster draws the coloured toast itself.
 */
package www.sanju.motiontoast;

public enum MotionToastStyle {
    SUCCESS, ERROR, WARNING, INFO, DELETE
}
