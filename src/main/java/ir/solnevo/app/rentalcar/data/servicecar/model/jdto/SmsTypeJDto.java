/*
 * Describes one SMS template as a Jackson-bound bean with an id, a key, a title and the statement
 * text. All four fields start null, and the setters store values unchanged. Unknown JSON fields
 * are ignored when reading.
 */
package ir.solnevo.app.rentalcar.data.servicecar.model.jdto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A kind of SMS a shop can send. key names it for the code (e.g. "GGG0", "SEOR"); statement is
 * the message text.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SmsTypeJDto implements Serializable {

    private static final long serialVersionUID = 5421978505826566685L;

    private Long id;
    private String key;
    private String title;
    private String statement;

    /**
     * The no-argument constructor lets Jackson create the object before it fills the fields
     * through the setters.
     */
    public SmsTypeJDto() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStatement() {
        return statement;
    }

    public void setStatement(String statement) {
        this.statement = statement;
    }

    @Override
    public String toString() {
        // Prints every field, with nulls as the text null and text values in single quotes.
        return "SmsTypeJDto{" +
                "id=" + id +
                ", key='" + key + '\'' +
                ", title='" + title + '\'' +
                ", statement='" + statement + '\'' +
                '}';
    }
}
