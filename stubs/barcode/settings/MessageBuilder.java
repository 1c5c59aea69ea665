// Stand-in for the protobuf-lite message builder that the barcode settings messages return from
// their dispatch method; constructor only.
package barcode.settings;

public class MessageBuilder {

    public MessageBuilder(Object defaultInstance) {
    }
}
