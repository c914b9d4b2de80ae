package sk.quanorix.era.g2webconsole.server.modules.authorization.dto;

/** A localized text for the user. */
public class Message {

  private final String text;

  public Message(String text) {
    this.text = text;
  }

  public String getText() {
    return text;
  }
}
