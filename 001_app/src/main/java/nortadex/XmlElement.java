/*
 * A node of the element tree, pairing a start chunk with its end tag and child nodes, all tied to
 * one XmlTreeChunk. It searches its subtree, prints the subtree as indented text, and sets int or
 * string attributes on its start chunk. An attribute is added when no match exists, and the list
 * is kept sorted.
 */
package nortadex;

import nortadex.util.NortaDexUtils;

import nortadex.StringPoolChunk.PoolString;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class XmlElement {
    public final XmlStartElement element;
    public XmlEndElement endTag;
    public final List<XmlElement> children = new ArrayList<>();
    public final XmlTreeChunk document;

    public XmlElement(XmlTreeChunk document, XmlStartElement element) {
        this.document = document;
        this.element = element;
    }

    public XmlElement(XmlTreeChunk document, XmlStartElement element, XmlEndElement end) {
        this.document = document;
        this.element = element;
        this.endTag = end;
    }

    /**
     * Depth-first in document order: this node is tested before its children, and the first match
     * is returned, or null when the subtree has none.
     */
    public XmlElement findElement(PoolString ns, PoolString name) {
        if (NortaDexUtils.equal(element.namespaceUri, ns)
            && NortaDexUtils.equal(element.name, name)) {
            return this;
        }
        for (XmlElement child : children) {
            XmlElement result = child.findElement(ns, name);
            if (result != null) return result;
        }
        return null;
    }

    /**
     * Each child goes on a new line one tab deeper, and the closing tag gets its own indented line
     * only when there are children. endTag must be set, since its text is always appended.
     */
    public final void appendTo(StringBuilder sb, int tabLevel) {
        for (int i = 0; i < tabLevel; i++) sb.append('\t');
        element.appendOpenTag(sb);
        for (XmlElement child : children) {
            sb.append("\n");
            child.appendTo(sb, tabLevel+1);
        }
        if (children.size() > 0) {
            sb.append("\n");
            for (int i = 0; i < tabLevel; i++) sb.append('\t');
        }
        sb.append(endTag.toString());
    }

    public void setIntAttribute(String qualifiedName, String name, int nameRef, Integer value) {
        PoolString qualifiedNameStr = document.internString(qualifiedName, -1);
        PoolString nameStr = document.internString(name, nameRef);
        // An attribute already present, matched by namespace and name or else by nameRef, keeps
        // its place and only its value is replaced.
        XmlAttribute existing = element.findAttribute(qualifiedNameStr, nameStr, nameRef);
        if (existing != null) {
            existing.typedValue = new XmlTypedValue(value);
        } else {
            XmlAttribute attr = new XmlAttribute(qualifiedNameStr, nameStr, value);
            element.attributes.add(attr);
            // Sorting after each add keeps attributes ordered by their name strings' index, which
            // XmlResourceMap fills with resource ids.
            Collections.sort(element.attributes);
            // The limit is 0xffff because XmlStartElement writes the attribute count as a short.
            if (element.attributes.size() > 0xffff) {
                throw new IllegalArgumentException("Too many attributes!");
            }
        }
    }

    /**
     * Works like setIntAttribute, but stores a string typed value that points at the interned
     * value string.
     */
    public void setStringAttribute(String qualifiedName, String name, int nameRef, String value) {
        PoolString qualifiedNameStr = document.internString(qualifiedName, -1);
        PoolString nameStr = document.internString(name, nameRef);
        PoolString valueStr = document.internString(value, -1);
        XmlAttribute existing = element.findAttribute(qualifiedNameStr, nameStr, nameRef);
        if (existing != null) {
            existing.typedValue = new XmlTypedValue(valueStr);
        } else {
            XmlAttribute attr = new XmlAttribute(qualifiedNameStr, nameStr, valueStr);
            element.attributes.add(attr);
            Collections.sort(element.attributes);
            if (element.attributes.size() > 0xffff) {
                throw new IllegalArgumentException("Too many attributes!");
            }
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        appendTo(sb, 0);
        return sb.toString();
    }
}
