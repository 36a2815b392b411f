/*
 * Converts Serializable objects to Base64 text of their Java serialization and back. Decoding goes
 * only through ModelInputStream, which checks each class name met in the stream against a fixed
 * set; FileMenager stores this text inside its .pcz files.
 */
package pl.com.fenvovex.clockprogramer.file;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import pl.com.fenvovex.clockprogramer.model.CountryEnum;
import pl.com.fenvovex.clockprogramer.model.DeviceModel;
import pl.com.fenvovex.clockprogramer.model.OffMode;
import pl.com.fenvovex.clockprogramer.model.OnMode;
import pl.com.fenvovex.clockprogramer.model.OnOffModeUnit;
import pl.com.fenvovex.clockprogramer.model.Power;
import pl.com.fenvovex.clockprogramer.model.RecordDays;
import pl.com.fenvovex.clockprogramer.model.RecordModel;
import pl.com.fenvovex.clockprogramer.pcz528.model.DateRange;
import pl.com.fenvovex.clockprogramer.pcz528.model.HolidayDate;
import pl.com.fenvovex.clockprogramer.pcz528.model.Program;
import pl.com.fenvovex.clockprogramer.pcz528.model.Statistic;

public class ObjectSerializerUtils {

    /**
     * Object stream of a configuration file: it makes only the model classes and the JDK types
     * they hold, and refuses every other class.
     */
    static class ModelInputStream extends ObjectInputStream {
        /**
         * Names must match exactly, so subclasses and other collection types are refused; Enum and
         * Number are listed because reading an enum constant or an Integer also resolves that
         * superclass's descriptor, and the Arrays.asList entry covers its private list class. A
         * new field type in the model must be added here, or files holding it fail to load.
         */
        private static final Set<String> ALLOWED = new HashSet<>(Arrays.asList(
                DeviceModel.class.getName(), Power.class.getName(), RecordModel.class.getName(),
                RecordDays.class.getName(), CountryEnum.class.getName(), OffMode.class.getName(),
                OnMode.class.getName(), OnOffModeUnit.class.getName(), DateRange.class.getName(),
                HolidayDate.class.getName(), Program.class.getName(), Statistic.class.getName(),
                Enum.class.getName(), Number.class.getName(), Integer.class.getName(), Integer[].class.getName(),
                ArrayList.class.getName(), Arrays.asList().getClass().getName(), HashMap.class.getName()));

        ModelInputStream(InputStream in) throws IOException {
            super(in);
        }

        @Override
        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
            // The check runs before super.resolveClass, so a refused name is never loaded.
            if (!ALLOWED.contains(desc.getName())) {
                throw new InvalidClassException(desc.getName(), "not a configuration class");
            }
            return super.resolveClass(desc);
        }
    }

    public static String objectToString(Serializable object) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bos);
            out.writeObject(object);
            out.close();
            // Base64.DEFAULT wraps lines and decode with the same flag accepts them; any
            // IOException, such as NotSerializableException for a field, gives null.
            return new String(Base64.encode(bos.toByteArray(), Base64.DEFAULT));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static <T extends Serializable> T stringToObject(String encodedObject, Class<T> clazz) {
        if (encodedObject == null) {
            return null;
        }
        // Malformed Base64 makes decode throw IllegalArgumentException, which is not caught here.
        byte[] b = Base64.decode(encodedObject.getBytes(), Base64.DEFAULT);
        try {
            // The cast to T is unchecked because T is erased, so an object of another allowed
            // class surfaces as a ClassCastException only at the caller's assignment.
            return (T) new ModelInputStream(new ByteArrayInputStream(b)).readObject();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return null;
    }
}
