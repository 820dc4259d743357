package f1;

import R0.h_2;

import T0.v_2;

import a1.D_2;

import android.content.res.Resources;

import n1.k_2;

/**
 * Converts a {@link v_2} with the held {@link Resources}.
 */
public class b_2 implements e_2 {

    private final Resources a;

    public b_2(Resources resources) {
        this.a = k_2.d(resources);
    }

    @Override
    public v_2 a(v_2 loaded, h_2 options) {
        // Conversion is delegated to D_2.f with the held resources; options are not read.
        return D_2.f(a, loaded);
    }
}
