package de.sytavia.sst.shared.lang;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Creates an instance that tests if a given String matches one of a given Patterns.
 * This is backed by a concurrent cache.
 */
public class CachedPatternMatcher{

    private static final Log LOG=LogFactory.getLog(CachedPatternMatcher.class);

    final Pattern pattern;

    final Map<String, Boolean> cache;

    final String name;

    /**
     * @param name     Name of the rule for logging purposes
     * @param patterns Patterns to combine; null or empty ones are skipped
     */
    public CachedPatternMatcher(String name, String... patterns){
        this.name=name;
        final StringBuilder sb=new StringBuilder();
        for(final String s: patterns)
            if(s!=null&&s.length()!=0){
                if(sb.length()>0)
                    sb.append('|');
                // Each pattern is wrapped in a group, so an alternation inside one stays separate
                // from the others.
                sb.append('(').append(s).append(')');
            }
        // With no non-empty pattern this compiles the empty pattern, which matches only the empty
        // string.
        pattern=Pattern.compile(sb.toString());
        cache=new ConcurrentHashMap<String, Boolean>();
        if(LOG.isDebugEnabled())
            LOG.debug("definition of the rule \""+name+"\": "+pattern.pattern());
    }

    protected boolean matches(Pattern pattern, String name){
        return pattern.matcher(name).matches();
    }

    public boolean matches(String name){
        // One entry is kept per distinct input until clear is called. The whole string must match,
        // not a part. A null name fails in the ConcurrentHashMap.
        final Boolean r=cache.computeIfAbsent(name, k -> matches(pattern, k));
        if(LOG.isTraceEnabled())
            LOG.trace("\""+name+"\" "+(r.booleanValue()?"matches":"doesn't match")+" the rule \""+this.name+"\"");
        return r;
    }

    public void clear(){
        cache.clear();
    }

    @Override
    public String toString(){
        return name;
    }

}
