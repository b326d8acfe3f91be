package cz.eltelio.stopnito.api.listener;

/**
 * The code, message and parsed data of one reply, as PostJsonTask hands it to a ResultListener.
 */
public class Result {

    int code;

    String message;

    Object data;

    public Result(int code, String message) {
        this(code, message, null);
    }

    public Result(int code, String message, Object data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Object getData() {
        return data;
    }

}
