package app.loaders;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import org.json.JSONArray;

public abstract class JsonArrayFragment extends Fragment implements b.l.a.a_2.a_3<JSONArray> {

    protected b.l.b.b_2<JSONArray> loader;

    private Bundle loaderArgs;
    // Set once a result has been handed to the subclass; cleared when loading again
    private boolean delivered = false;

    protected abstract void onDataLoaded(JSONArray data);

    @Override
    public void E0() {
        this.delivered = false;
        b.l.b.b_2<JSONArray> current = this.loader;
        if (current != null && current.j()) {
            this.loader.a();
        }
        super.E0();
    }

    @Override
    public void F1(Bundle args) {
        super.F1(args);
        this.loaderArgs = args;
    }

    @Override
    public void t0(Bundle savedInstanceState) {
        super.t0(savedInstanceState);
        Bundle bundle = this.loaderArgs;
        if (bundle == null) {
            this.loaderArgs = savedInstanceState;
        }
        if (this.loaderArgs != null) {
            Q().d(this.loaderArgs.getInt("LOADER_ID_KEY"), this.loaderArgs, this);
        }
    }

    @Override
    public void U0() {
        super.U0();
    }

    @Override
    public void V0(Bundle outState) {
        super.V0(outState);
        Bundle bundle = this.loaderArgs;
        if (bundle != null) {
            outState.putAll(bundle);
        }
    }

    public void startLoader(Bundle args, int loaderId) {
        args.putInt("LOADER_ID_KEY", loaderId);
        F1(args);
    }

    public void restartLoader() {
        b.l.b.b_2<JSONArray> current = this.loader;
        if (current != null) {
            this.delivered = false;
            current.h();
        }
    }

    @Override
    public void X0() {
        b.l.b.b_2<JSONArray> current = this.loader;
        if (current != null) {
            current.v();
        }
        super.X0();
    }

    @Override
    public b.l.b.b_2<JSONArray> l(int id, Bundle args) {
        this.loader = new JsonArrayLoader(B(), args);
        return this.loader;
    }

    @Override
    public void g(b.l.b.b_2<JSONArray> finishedLoader, JSONArray data) {
        if (!this.delivered) {
            this.delivered = true;
            onDataLoaded(data);
        }
    }

    @Override
    public void t(b.l.b.b_2<JSONArray> resetLoader) {
    }
}
