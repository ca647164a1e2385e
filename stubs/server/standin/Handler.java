package standin;

/**
 * One endpoint of the stand-in server (see {@link StandInServer}): gets the parsed request and
 * returns the reply. Handlers run one at a time, holding the lock of {@link Data}.
 */
public interface Handler {
    Reply handle(Request request) throws Exception;
}
