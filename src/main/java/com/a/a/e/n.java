package com.a.a.e;

import android.annotation.SuppressLint;
import android.app.Activity;

import com.a.a.h_2;

import java.util.HashSet;

/**
 * Fragment that holds a set of child instances of its own type and forwards several lifecycle
 * callbacks to b.
 */
public class n extends android.support.v4.app.g {
    private h_2 a;
    private n e;
    private final l c = new n.a();
    private final HashSet<n> d = new HashSet<>();
    private final com.a.a.e.a b;

    /**
     * The no-argument form creates its own com.a.a.e.a, so each instance gets a separate one.
     */
    public n() {
        this(new com.a.a.e.a());
    }

    @SuppressLint({"ValidFragment"})
    public n(com.a.a.e.a lifecycle) {
        this.b = lifecycle;
    }

    private void a(n child) {
        this.d.add(child);
    }

    private void b(n child) {
        this.d.remove(child);
    }

    @Override
    public void a(Activity activity) {
        super.a(activity);
        this.e = k.a().a(m().f());
        // Skipping self-registration means an instance is never in its own set d.
        if(this.e != this) {
            this.e.a(this);
        }

    }

    public void a(h_2 manager) {
        this.a = manager;
    }

    public l ab() {
        return this.c;
    }

    com.a.a.e.a c() {
        return this.b;
    }

    public h_2 d() {
        return this.a;
    }

    @Override
    public void e() {
        super.e();
        // Clearing e after removal makes a repeated call without a new attach do nothing.
        if(this.e != null) {
            this.e.b(this);
            this.e = null;
        }

    }

    @Override
    public void f() {
        super.f();
        this.b.a();
    }

    @Override
    public void g() {
        super.g();
        this.b.b();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Nothing is forwarded until a(h_2) has set a manager.
        if(this.a != null) {
            this.a.a();
        }

    }

    @Override
    public void u() {
        super.u();
        this.b.c();
    }

    private class a implements l {
    
    }
}
