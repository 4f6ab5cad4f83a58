// Stand-in for the desugaring runtime's j$.util.Objects (only equals).
package j$.util;

public final class Objects {

    private Objects() {
    }

    public static boolean equals(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }
}
