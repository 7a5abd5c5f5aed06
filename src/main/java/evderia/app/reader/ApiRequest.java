package evderia.app.reader;

import java.io.IOException;

public class ApiRequest extends com.a.a.a.a.a.e {

    public String apiPath;

    public ApiRequest(String path) {
        super(path);
    }

    /**
     * The same flag picks the method in fetch(): true sends POST, otherwise GET.
     */
    public void setPost(boolean post) {
        this.d = post;
    }

    @Override
    public com.a.a.a.a.a.h b() {
        com.a.a.a.a.a.h header = super.b();
        header.k = "1.0";
        return header;
    }

    public LoginResult fetch() throws IOException {
        com.a.a.a.b.l r = a.a().a(d ? "POST" : "GET", this, null);
        b().b(r);

        com.a.a.a.b.o response = r.h();
        response.a(0);

        // Fields are filled from the response in fetch().
        LoginResult result = new LoginResult();
        com.a.a.a.b.y.a(response.h(), result);

        return result;
    }

}
