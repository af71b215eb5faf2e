package unnamed;

/**
 * A message for the agent's side, sent through NativeSession.sendMessage.
 */
public class ServerMessage {
    public int id;
    public int type;
    public String content;

    public ServerMessage(int id) {
        this.id = id;
    }

    public void setContent(int type, String content) {
        this.type = type;
        this.content = content;
    }
}
