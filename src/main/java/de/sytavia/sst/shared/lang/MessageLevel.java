package de.sytavia.sst.shared.lang;

/**
 * Some useful (symbolical) description of the importance of the message.
 */
public enum MessageLevel{

  /**
   * asString appends these shortcut letters to message codes.
   */
  INFO('I'), WARN('W'), ERROR('E');

  private final char shortcut;

  MessageLevel(char shortcut){
    this.shortcut=shortcut;
  }

  public char shortcut(){
    return shortcut;
  }

}
