/*
 * Adds values read from the insets onto the fields of a padding object, choosing the side values
 * by layout direction, then applies the sums to the view as relative padding.
 */
package i.b.a.d.h;

import android.view.View;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import f.h.j.d0;
import f.h.j.s;

import i.b.a.d.t.o;
import i.b.a.d.t.p;

import java.util.concurrent.atomic.AtomicInteger;

public class g_2 implements o {
    public g_2(BottomNavigationView navigationView) {
    }

    @Override
    public d0 a(View view, d0 insets, p padding) {
        padding.d = insets.a() + padding.d;
        AtomicInteger idCounter = s.a_4;
        boolean isRtl = view.getLayoutDirection() == 1;
        // Direction 1 is right to left; with b() = 10 and c() = 0, start padding grows by 10 in
        // left to right but end padding does in right to left.
        padding.a += isRtl ? insets.c() : insets.b();
        padding.c += isRtl ? insets.b() : insets.c();
        view.setPaddingRelative(padding.a, padding.b, padding.c, padding.d);
        return insets;
    }
}
