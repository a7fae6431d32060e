// Stand-in for the platform's XML serializer: bean properties as elements, types named by the
// binder; every property is written, and the base entity is not used.
package kd.bos.dataentity.serialization;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class DcxmlSerializer {

    private final DcBinder binder;
    private boolean newlines;
    private boolean indent;
    private boolean needDBIgnore;

    public DcxmlSerializer(DcBinder binder) {
        this.binder = binder;
    }

    public void setNewlines(boolean newlines) {
        this.newlines = newlines;
    }

    public void setIndent(boolean indent) {
        this.indent = indent;
    }

    public void setNeedDBIgnore(boolean needDBIgnore) {
        this.needDBIgnore = needDBIgnore;
    }

    public String serializeToString(Object entity, Object base) {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            doc.appendChild(write(doc, binder.bindToName(entity.getClass()), entity));
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, newlines ? "yes" : "no");
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", indent ? "2" : "0");
            StringWriter writer = new StringWriter();
            transformer.transform(new DOMSource(doc), new StreamResult(writer));
            return writer.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public Object deserializeFromString(String xml, Object base) {
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml))).getDocumentElement();
            return read(root, binder.bindToType(root.getTagName()));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private Element write(Document doc, String name, Object entity) throws Exception {
        Element element = doc.createElement(name);
        for (PropertyDescriptor property : Introspector.getBeanInfo(entity.getClass(), Object.class).getPropertyDescriptors()) {
            Object value = property.getReadMethod().invoke(entity);
            if (value == null) {
                continue;
            }
            if (binder.bindToName(value.getClass()) != null) {
                element.appendChild(write(doc, property.getName(), value));
            } else {
                Element child = doc.createElement(property.getName());
                child.setTextContent(value.toString());
                element.appendChild(child);
            }
        }
        return element;
    }

    private Object read(Element element, Class<?> type) throws Exception {
        if (type == null) {
            throw new IllegalArgumentException("no type is bound to " + element.getTagName());
        }
        Object entity = type.getDeclaredConstructor().newInstance();
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                PropertyDescriptor property = new PropertyDescriptor(node.getNodeName(), type);
                Class<?> propertyType = property.getPropertyType();
                Object value = binder.bindToName(propertyType) != null
                        ? read((Element) node, propertyType) : node.getTextContent();
                property.getWriteMethod().invoke(entity, value);
            }
        }
        return entity;
    }

}
