// Stand-in for the call-recording library's listener (obfuscated name h_2): a() started, b() time limit reached, c() error.
package net.callrec.app;

public interface h_2 {
    void a();

    void b();

    void c();
}
