/* Part of the stand-in for the app's server (stubs/server): answers one request code with the reply body. */
package stub.server;

public interface Handler {
    Object handle(Call c) throws Exception;
}
