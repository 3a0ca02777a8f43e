/*
 * Holds the outcome of one Command: its response bytes and a completion flag, which start as null
 * and false and are filled in through the setters.
 */
package pelvatia.kdc.sdk;

public class CommandResult {

    public Command command;
    public byte[] result;
    public boolean completed;

    public Command getCommand() {
        return this.command;
    }

    public byte[] getResult() {
        return this.result;
    }

    public String getResultString() {
        // Decodes with the platform default charset, and is null while no response is stored.
        return this.result != null ? new String(this.result) : null;
    }

    public boolean isCompleted() {
        return this.completed;
    }

    public void setCommand(Command cmd) {
        this.command = cmd;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public void setResult(byte[] result) {
        this.result = result;
    }

    public CommandResult(Command cmd) {
        this.command = cmd;
        this.result = null;
        this.completed = false;
    }
}
