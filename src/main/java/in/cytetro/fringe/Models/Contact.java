package in.cytetro.fringe.Models;

/**
 * A quick contact: the phone's contact id, its name and number, and the photo URI, which is null
 * when the contact has no photo.
 */
public class Contact {
    /**
     * All four fields are set only in the constructor and there are no setters, so a Contact never
     * changes.
     */
    private String id, name, number, imageUri;

    public Contact(String id, String name, String number, String imageUri) {
        this.id = id;
        this.name = name;
        this.number = number;
        this.imageUri = imageUri;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getImageUri() {
        return imageUri;
    }
}
